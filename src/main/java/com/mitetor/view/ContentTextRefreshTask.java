/*
 * Runnable that, when run, calls ContentTextView.applyState with the held view and true.
 */
package com.mitetor.view;

public class ContentTextRefreshTask implements Runnable
{
    public final ContentTextView view;
    public ContentTextRefreshTask(final ContentTextView view)
    {
        this.view = view;
    }
    
    @Override
    public void run()
    {
        ContentTextView.applyState(this.view, true);
    }
}
