package com.htc.camera.widget;

import android.content.Context;

import com.htc.camera.ThreadDependencyObject;

/**
 * Base for items whose setters must be called on the owning thread; every setter runs
 * threadAccessCheck first.
 */
public abstract class ItemBase extends ThreadDependencyObject {
    private final Context m_Context;
    private boolean       m_IsEnabled = true;
    private boolean       m_IsVisible = true;
    private boolean       m_IsSingleLine = true;
    private int           m_Id;
    private Object        m_Tag;
    private Object        m_Title;
    
    /**
     * Initialize the ItemBase instance.
     * 
     * @param context The widget context.
     */
    protected ItemBase(Context context) {
        // A null context is rejected at once rather than failing later in getContext users.
        if (context == null) {
            throw new IllegalArgumentException();
        }
        m_Context = context;
    }
    
    /**
     * Call when the enabled state is changed.
     * 
     * @param enabled The enabled state.
     */
    protected void onEnabledChanged(boolean enabled) {}
    
    /**
     * Call when the title resource is changed.
     * 
     * @param resourceId The resource ID of title.
     */
    protected void onTitleResourceChanged(int resourceId) {}
    
    /**
     * Call when the title string is changed.
     * 
     * @param text The text of title.
     */
    protected void onTitleStringChanged(CharSequence text) {}
    
    /**
     * Call when the visibility state is changed.
     * 
     * @param visible The visibility state.
     */
    protected void onVisibilityChanged(boolean visible) {}
    
    /**
     * Return the current widget context.
     * 
     * @return The widget context.
     */
    public final Context getContext() {
        return m_Context;
    }
    
    /**
     * Return the item ID.
     * 
     * @return The item ID.
     */
    public final int getId() {
        return m_Id;
    }
    
    /**
     * Return the tag object associated with the item.
     * 
     * @return The tag object.
     */
    public final Object getTag() {
        return m_Tag;
    }
    
    /**
     * Return the CharSequence or resource ID of item title.
     * 
     * @return The CharSequence or resource ID.
     */
    public Object getTitle() {
        // Holds either a CharSequence or an Integer resource ID, whichever setTitle overload was
        // called last.
        return m_Title;
    }
    
    /**
     * Return whether the item is enabled or not.
     * 
     * @return The enabled state.
     */
    public final boolean isEnabled() {
        return m_IsEnabled;
    }
    
    /**
     * Return whether the showing title as single line or not.
     * 
     * @return The title as single line state.
     */
    public final boolean isSingleLine() {
        return m_IsSingleLine;
    }
    
    /**
     * Return whether the item is visible or not.
     * 
     * @return The visibility state.
     */
    public final boolean isVisible() {
        return m_IsVisible;
    }
    
    /**
     * Set the item enabled state.
     * 
     * @param enabled The enabled state.
     */
    public final void setEnabled(boolean enabled) {
        threadAccessCheck();
        // Hooks fire only on a real change, so setting the same state again does not call
        // subclasses.
        if (m_IsEnabled != enabled) {
            m_IsEnabled = enabled;
            onEnabledChanged(enabled);
        }
    }
    
    /**
     * Set the flag whether the showing title as single line .
     * 
     * @param singleLine The flag whether the showing title as single line.
     */
    public final void setSingleLine(boolean singleLine) {
        threadAccessCheck();
        m_IsSingleLine = singleLine;
    }
    
    /**
     * Set the tag object associated with the item.
     * 
     * @param tag The tag object associated with the item.
     */
    public final void setTag(Object tag) {
        threadAccessCheck();
        m_Tag = tag;
    }
    
    /**
     * Set the text of item title.
     * 
     * @param text The text of item title.
     */
    public final void setTitle(CharSequence text) {
        threadAccessCheck();
        // Switching from a resource ID to text always counts as a change; same text compared with
        // equals does not. Passing null when the title is already text throws from equals only if
        // m_Title is null, which the instanceof check excludes.
        if (!(m_Title instanceof CharSequence) || !m_Title.equals(text)) {
            m_Title = text;
            onTitleStringChanged(text);
        }
    }
    
    /**
     * Set the resource ID of item title.
     * 
     * @param resourceId The resource ID of item title.
     */
    public final void setTitle(int resourceId) {
        threadAccessCheck();
        // Same rule for resource IDs: a change of kind, or a different ID, triggers
        // onTitleResourceChanged.
        if (!(m_Title instanceof Integer) || ((Integer) m_Title).intValue() != resourceId) {
            m_Title = resourceId;
            onTitleResourceChanged(resourceId);
        }
    }
    
    /**
     * Set the item ID.
     * 
     * @param id The item ID.
     */
    public final void setId(int id) {
        threadAccessCheck();
        m_Id = id;
    }
    
    /**
     * Set the item visibility state.
     * 
     * @param visible The visibility state.
     */
    public final void setVisibility(boolean visible) {
        threadAccessCheck();
        if (m_IsVisible != visible) {
            m_IsVisible = visible;
            onVisibilityChanged(visible);
        }
    }
}
