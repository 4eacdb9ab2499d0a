// Stand-in for Alibaba OpenIM's tribe chat fragment: shows the tribe's name and members as plain
// views; tapping a member goes to the kit's contact head click callback.
package com.taobao.openimui.demo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.InMemoryTribeService;
import com.taobao.openimui.sample.LoginSampleHelper;

public class TribeChattingFragment extends Fragment {

    private static final String ARG_TRIBE_ID = "tribeId";

    public static TribeChattingFragment newInstance(long tribeId) {
        TribeChattingFragment fragment = new TribeChattingFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_TRIBE_ID, tribeId);
        fragment.setArguments(args);
        return fragment;
    }

    public long getTribeId() {
        return getArguments().getLong(ARG_TRIBE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(getActivity(), getTribeId());
    }

    /** A title with the tribe name (or "群不存在"), then one line per member id. */
    static View createView(final Context context, long tribeId) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        YWTribe tribe = InMemoryTribeService.getTribe(tribeId);
        TextView title = new TextView(context);
        title.setText(tribe == null ? "群不存在" : tribe.getTribeName());
        layout.addView(title);
        for (final String memberId : InMemoryTribeService.getMemberIds(tribeId)) {
            TextView member = new TextView(context);
            member.setText(memberId);
            member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
                    IYWContactHeadClickCallback callback = kit == null ? null
                            : kit.getContactService().getContactHeadClickCallback();
                    if (callback != null) {
                        Intent intent = callback.onShowProfileActivity(memberId, kit.getAppKey());
                        if (intent != null) {
                            context.startActivity(intent);
                        }
                    }
                }
            });
            layout.addView(member);
        }
        return layout;
    }
}
