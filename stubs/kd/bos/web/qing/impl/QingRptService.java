/*
 * Stand-in for the Qing report service's space check. Each user's own space has the user's id as its id; it is
 * the only space a user may work in, and it is never preset, so -2 (a default space that cannot be preset) is not
 * answered.
 */
package kd.bos.web.qing.impl;

import com.kingdee.bos.qing.util.JsonUtil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.context.RequestContext;

public class QingRptService
{
    /** Answers JSON whose data holds checkResult (0: allowed, -1: another user's space) and both spaces. */
    public static String checkSpacePermission(String appID, String spaceId, boolean userDefaultSpaceCannotBePreset) {
        String userId = RequestContext.get().getUserId();
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("checkResult", userId.equals(spaceId) ? 0 : -1);
        data.put("defaultSpace", userId);
        data.put("currentSpace", spaceId);
        return JsonUtil.encodeToString(Collections.singletonMap("data", data));
    }
}
