// Stand-in for the OpenIM demo's chat screen FragmentTabs: with a "tribeId" extra it shows that
// tribe's name and members; without one, the signed-in user's id.
package com.taobao.openimui.demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.taobao.openimui.sample.LoginSampleHelper;

public class FragmentTabs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tribeId = getIntent().getStringExtra("tribeId");
        if (tribeId != null) {
            setContentView(TribeChattingFragment.createView(this, Long.parseLong(tribeId)));
        } else {
            TextView text = new TextView(this);
            text.setText(LoginSampleHelper.getInstance().getLoginUserId());
            setContentView(text);
        }
    }
}
