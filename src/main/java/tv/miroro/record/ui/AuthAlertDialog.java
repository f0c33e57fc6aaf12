/*
 * Shows a cancelable two-button alert, with the left button only closing it and the right one
 * closing it and opening WebViewActivity on the phone-number path under the API base URL, titled
 * with the account-auth string. Touching outside does not dismiss it, but the back key does.
 */
package tv.miroro.record.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import tv.miroro.record.R;
import tv.miroro.record.network.ApiPaths;

public class AuthAlertDialog extends Dialog implements View.OnClickListener {
    /**
     * Held so the right button can build and start the intent for WebViewActivity after the dialog
     * is dismissed.
     */
    private Context context;

    public AuthAlertDialog(Context context) {
        super(context, R.style.csrec_alert_dialog);
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csrec_dialog_auth_alert);
        findViewById(R.id.csrec_left).setOnClickListener(this);
        findViewById(R.id.csrec_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.csrec_left) {
            AuthAlertDialog.this.dismiss();
        } else if (id == R.id.csrec_right) {
            AuthAlertDialog.this.dismiss();
            // The URL goes in as intent data because WebViewActivity finishes at once when the
            // data is missing.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", context.getString(R.string.csrec_account_auth));
            intent.setData(Uri.parse(ApiPaths.apiBaseUrl + ApiPaths.PATH_PHONE_NUM));
            context.startActivity(intent);
        }
    }
}
