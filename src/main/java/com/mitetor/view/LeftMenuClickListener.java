/*
 * Click listener for the left float view's icon that closes the open menu back to hideIcon through
 * FloatButtonManager.collapseMenu.
 */
package com.mitetor.view;

import android.view.View;

public class LeftMenuClickListener implements View.OnClickListener
{
    public final FloatButtonManager manager;
    public LeftMenuClickListener(final FloatButtonManager manager)
    {
        this.manager = manager;
    }
    
    @Override
    public void onClick(final View view) {
        FloatButtonManager.collapseMenu(this.manager);
    }
}
