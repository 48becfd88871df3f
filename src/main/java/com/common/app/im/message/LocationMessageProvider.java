/*
 * Renders RongIM location messages in the chat list as a card with the point-of-interest text and
 * a map image, and opens ImMapAddressActivity when one is tapped. newView inflates the layout and
 * stores a ViewHolder in the view's tag. bindView reads that holder back each time the view is
 * reused and fills it from the message.
 */
package com.common.app.im.message;

import android.content.Context;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.app.core.util.ActivityLauncher;
import com.common.app.ui.message.ImMapAddressActivity;
import com.google.android.material.card.MaterialCardView;
import com.sckj.woailure.R;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.LocationMessage;

/**
 * The tag binds this provider to LocationMessage content and turns on read-state display for it.
 */
@ProviderTag( messageContent = LocationMessage.class, showReadState = true)
public class LocationMessageProvider extends IContainerItemProvider.MessageProvider<LocationMessage> {
    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_im_address_message, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.addressText = view.findViewById(R.id.tv_address);
        viewHolder.contentCard = view.findViewById(R.id.ll_content);
        viewHolder.mapImage = view.findViewById(R.id.iv_map_image);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public void bindView(View view, int i, LocationMessage locationMessage, UIMessage uiMessage) {
        // The cast works only because the view came from newView, which set the tag.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.addressText.setText(locationMessage.getPoi());
        Uri imgUri = locationMessage.getImgUri();
        viewHolder.mapImage.setResource(imgUri);
    }

    @Override
    public Spannable getContentSummary(LocationMessage locationMessage) {
        // Matches the push text used in ImHelper.sendLocationMessage.
        return new SpannableString("[地址]");
    }

    @Override
    public void onItemClick(View view, int i, LocationMessage locationMessage, UIMessage uiMessage) {
        // The whole LocationMessage is handed to ImMapAddressActivity through its intent factory.
        ActivityLauncher.startActivity(view.getContext(), ImMapAddressActivity.createIntent(view.getContext(), locationMessage));
    }



    /**
     * Holds the child views looked up once in newView, so bindView does not repeat the
     * findViewById calls.
     */
    static class ViewHolder {
        TextView addressText;
        AsyncImageView mapImage;
        MaterialCardView contentCard;
    }

}
