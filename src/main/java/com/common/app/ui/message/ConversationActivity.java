package com.common.app.ui.message;

import android.app.Activity;
import android.os.Bundle;

import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.sckj.woailure.R;

/**
 * The chat that RongIM.startConversation opens (rong://<package>/conversation/<type>?targetId=&title=):
 * the IM kit's ConversationFragment under a toolbar titled with the other user's name.
 */
public class ConversationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        // The title comes from the URI's title query parameter. getData() must be non-null, so
        // this screen only opens through that URI.
        new ConversationHolder(this, getIntent().getData().getQueryParameter("title"));
    }

    private static class ConversationHolder extends ToolbarHelper {

        ConversationHolder(Activity activity, String title) {
            super(activity);
            addStartView(createTitleText(title));
        }
    }
}
