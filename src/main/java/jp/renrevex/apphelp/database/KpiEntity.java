/*
 * Stores one action record (name, date-time text and optional option object) set through setters,
 * then builds a JSON object from it.
 */
package jp.renrevex.apphelp.database;

import org.json.JSONException;
import org.json.JSONObject;

public class KpiEntity {

    private String mActionName;
    private String mActionDateTime;
    private JSONObject mOptionJson;

    /**
     * Empty-string defaults mean getJSONObject writes both keys even if no setter is called.
     */
    public KpiEntity() {
        mActionName = "";
        mActionDateTime = "";
        mOptionJson = null;
    }

    public void setActionName(String qActionName){
        mActionName = qActionName;
    }

    public void setActionDateTime(String qDateTime){
        mActionDateTime = qDateTime;
    }

    public void setOptionJson(JSONObject qOptionJson){
        mOptionJson = qOptionJson;
    }

    public JSONObject getJSONObject(){
        JSONObject template = new JSONObject();
        try {
            template.put("action_name", mActionName);
            template.put("action_datetime", mActionDateTime);
            // With no option object set, the "options" key is left out entirely.
            if(mOptionJson!=null) {
                template.put("options", mOptionJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return template;
    }
}
