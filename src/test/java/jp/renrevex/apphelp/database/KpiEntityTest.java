/*
 * Builds two KpiEntity records and checks the JSON from getJSONObject. action_name and
 * action_datetime come from the setters, and a second record keeps its own name. The options key
 * is absent until setOptionJson is called, after which it holds the given object.
 */
package jp.renrevex.apphelp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class KpiEntityTest {

    @Test
    public void recordHoldsOptionsOnlyWhenSet() throws Exception {
        KpiEntity record = new KpiEntity();
        record.setActionName("stage_clear");
        record.setActionDateTime("2026-12-18 09:30:00");

        KpiEntity other = new KpiEntity();
        other.setActionName("ad_view");

        JSONObject json = record.getJSONObject();
        assertEquals("stage_clear", json.getString("action_name"));
        assertEquals("2026-12-18 09:30:00", json.getString("action_datetime"));
        assertFalse(json.has("options"));
        assertEquals("ad_view", other.getJSONObject().getString("action_name"));

        record.setOptionJson(new JSONObject().put("stage", 3));
        assertEquals(3, record.getJSONObject().getJSONObject("options").getInt("stage"));
    }
}
