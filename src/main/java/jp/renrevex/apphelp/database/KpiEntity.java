package jp.renrevex.apphelp.database;

import org.json.JSONException;
import org.json.JSONObject;

public class KpiEntity {

    private static String mActionName;
    private static String mActionDateTime;
    private static JSONObject mOptionJson;

    /**
     * Fields are static, so all instances share them; constructing any KpiEntity clears every
     * instance's values.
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
            // The "options" key is left out entirely when no option JSON was set.
            if(mOptionJson!=null) {
                template.put("options", mOptionJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return template;
    }
}
