/*
 * Click listener for the right float view's icon that closes the open menu back to hideIcon
 * through FloatButtonManager.collapseMenu.
 */
package com.mitetor.view;

import android.view.View;

public class RightMenuClickListener implements View.OnClickListener
{
    public final FloatButtonManager manager;
    public RightMenuClickListener(final FloatButtonManager manager)
    {
        this.manager = manager;
    }

    @Override
    public void onClick(final View view) {
        FloatButtonManager.collapseMenu(this.manager);
    }
}
