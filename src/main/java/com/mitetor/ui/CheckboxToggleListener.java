/*
 * Flips a checkbox image between two pictures on each click and keeps the state as a Boolean tag
 * on the view itself, so other listeners can read it from the same view.
 */
package com.mitetor.ui;

import android.view.View;
import android.widget.ImageView;

import com.mitetor.utils.ResourceUtils2;

/**
 * Toggles the prompt checkbox state.
 */
public class CheckboxToggleListener implements View.OnClickListener {

    public final PromptDialog prompt;

    public final ImageView checkbox;

    /**
     * Creates the toggle listener.
     *
     * @param prompt owning prompt dialog
     * @param checkbox checkbox image
     */
    public CheckboxToggleListener(PromptDialog prompt, ImageView checkbox) {
        this.prompt = prompt;
        this.checkbox = checkbox;
    }

    @Override
    public void onClick(View v) {
        // The tag is read through its string form, and PromptDialog sets it to false before
        // attaching this listener. A null tag would throw here, and any string other than "true"
        // reads as unchecked.
        Boolean checked =Boolean.valueOf(checkbox.getTag().toString());
        if(checked){
            checkbox.setImageResource(ResourceUtils2.getMipmapId("ulu__checkbox"));
            checkbox.setTag(false);
        }else{
            checkbox.setImageResource(ResourceUtils2.getMipmapId("ulu__checked"));
            checkbox.setTag(true);
        }
    }
}
