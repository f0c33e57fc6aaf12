package host.plugin.api.record;

import android.app.Application;

import org.json.JSONObject;

/**
 * The record module as the host app sees it: set up once, handed actions, told of the signed-in user.
 */
public interface RecordModule {

    void init(Application application);

    void dispatch(int action, Object... params);

    void updateUserInfo(JSONObject response);
}
