package com.htc.camera.data;

import android.util.Log;

import com.htc.camera.base.PropertyChangeEventArgs;
import com.htc.camera.base.PropertyChangedListener;
import com.htc.camera.base.PropertyKey;
import com.htc.camera.base.PropertySource;

/**
 * Property to property data binding. 属性数据捆绑。
 */
public class PropertyBinding<TValue> extends Binding
{
    //
    // Private members.
    //

    // Property changed callback of source.
    private PropertyChangedListener<TValue> m_SourcePropertyChangedCallback;
    // Property changed callback of target.
    private PropertyChangedListener<TValue> m_TargetPropertyChangedCallback;
    // Property setter of source.
    private final PropertySetter<TValue> m_SourceSetter;//PropertySetter 属性设置
    // Property setter of target.
    private final PropertySetter<TValue> m_TargetSetter;


    //
    //	Protected methods.
    //

    // Called when binding has been activated.
    @Override
    protected void onActivated()
    {
        // Each mode registers only the listeners it needs. onDeactivated() switches on the same
        // final mode so it removes exactly those.
        switch(mode)//绑定模式
        {
            //
            // One-way from source object to target object.
            //
            // 根据绑定模式来设定事件处理相关
            case ONE_WAY:
                // Callbacks are created lazily and kept, so re-activation re-adds the same
                // instance that deactivation removed.
                if(m_SourcePropertyChangedCallback == null)//源属性改变回调函数
                {
                    m_SourcePropertyChangedCallback = new PropertyChangedListener<TValue>()//属性改变监听
                    {
                        @Override
                        public void onPropertyChanged(Object sender, PropertyKey<TValue> key, PropertyChangeEventArgs<TValue> eventArgs)
                        {
                            onSourcePropertyChanged(eventArgs.newValue);//源属性改变会更新最新的数值
                        }
                        @Override
                        public String toString()
                        {
                            return PropertyBinding.this.toString() + "*S";
                        }
                    };
                }
                ((PropertySource)source).addPropertyChangedCallback(sourcePropertyKey, m_SourcePropertyChangedCallback);
                // Registering the listener and then pushing the current source value makes the
                // target match right away.
                onSourcePropertyChanged(((PropertySource)source).getProperty(sourcePropertyKey));//更新属性改变
                Log.d(TAG, source + " (" + sourcePropertyKey.name + ") ------> " + target + " (" + targetPropertyKey.name + ")");
                break;
            
            //
            // One-way from target object to source object.
            //
            case ONE_WAY_TO_SOURCE:
                if(m_TargetPropertyChangedCallback == null)
                {
                    m_TargetPropertyChangedCallback = new PropertyChangedListener<TValue>()
                    {
                        @Override
                        public void onPropertyChanged(Object sender, PropertyKey<TValue> key, PropertyChangeEventArgs<TValue> eventArgs)
                        {
                            onTargetPropertyChanged(eventArgs.newValue);//更新源属性的数值
                        }
                        @Override
                        public String toString()
                        {
                            return PropertyBinding.this.toString() + "*T";
                        }
                    };
                }
                ((PropertySource)target).addPropertyChangedCallback(targetPropertyKey, m_TargetPropertyChangedCallback);
                // The initial sync runs the other way here: the source is overwritten with the
                // target's current value.
                onTargetPropertyChanged(((PropertySource)target).getProperty(targetPropertyKey));//将源属性链接的数据更新。
                Log.d(TAG, source + " (" + sourcePropertyKey.name + ") <------ " + target + " (" + targetPropertyKey.name + ")");//输出链接的属性source target 
                break;
            
            //
            // Two-way between source object and target object.
            //
            case TWO_WAY:
                if(m_SourcePropertyChangedCallback == null)
                {
                    m_SourcePropertyChangedCallback = new PropertyChangedListener<TValue>()
                    {
                        @Override
                        public void onPropertyChanged(Object sender, PropertyKey<TValue> key, PropertyChangeEventArgs<TValue> eventArgs)
                        {
                            onSourcePropertyChanged(eventArgs.newValue);
                        }
                        @Override
                        public String toString()
                        {
                            return PropertyBinding.this.toString() + "*S";
                        }
                    };
                }
                // Unlike PreferenceBinding, there is no re-entry guard. Whether two-way updates
                // stop echoing depends on the property setting code, which is not shown.
                if(m_TargetPropertyChangedCallback == null)
                {
                    m_TargetPropertyChangedCallback = new PropertyChangedListener<TValue>()
                    {
                        @Override
                        public void onPropertyChanged(Object sender, PropertyKey<TValue> key, PropertyChangeEventArgs<TValue> eventArgs)//属性值改变事件回调函数
                        {
                            onTargetPropertyChanged(eventArgs.newValue);//目标的属性发生改变。
                        }
                        @Override
                        public String toString()
                        {
                            return PropertyBinding.this.toString() + "*T";
                        }
                    };
                }
                ((PropertySource)source).addPropertyChangedCallback(sourcePropertyKey, m_SourcePropertyChangedCallback);//链接属性发生改变事件处理。
                ((PropertySource)target).addPropertyChangedCallback(targetPropertyKey, m_TargetPropertyChangedCallback);
                // For TWO_WAY the source wins the initial sync, and the target is overwritten.
                onSourcePropertyChanged(((PropertySource)source).getProperty(sourcePropertyKey));
                Log.d(TAG, source + " (" + sourcePropertyKey.name + ") <-----> " + target + " (" + targetPropertyKey.name + ")");
                break;
        }
    }

    // Called when binding has been deactivated.
    @Override
    protected void onDeactivated()
    {
        switch(mode)
        {
            //
            // One-way from source object to target object.
            //
            case ONE_WAY:
                ((PropertySource)source).removePropertyChangedCallback(sourcePropertyKey, m_SourcePropertyChangedCallback);//属性改变事件处理。
                Log.d(TAG, source + " (" + sourcePropertyKey.name + ") ---/--> " + target + " (" + targetPropertyKey.name + ")");
                break;
            
            //
            // One-way from target object to source object.
            //
            case ONE_WAY_TO_SOURCE:
                ((PropertySource)target).removePropertyChangedCallback(targetPropertyKey, m_TargetPropertyChangedCallback);
                Log.d(TAG, source + " (" + sourcePropertyKey.name + ") <--/--- " + target + " (" + targetPropertyKey.name + ")");
                break;
            
            //
            // Two-way between source object and target object.
            //
            case TWO_WAY:
                ((PropertySource)source).removePropertyChangedCallback(sourcePropertyKey, m_SourcePropertyChangedCallback);
                ((PropertySource)target).removePropertyChangedCallback(targetPropertyKey, m_TargetPropertyChangedCallback);//删除目标相关的事件处理。
                Log.d(TAG, source + " (" + sourcePropertyKey.name + ") <--/--> " + target + " (" + targetPropertyKey.name + ")");
                break;
        }
    }

    // Called when source property is changed.
    final void onSourcePropertyChanged(TValue value)
    {
        // A custom target setter, when given, replaces the plain setProperty call. Its boolean
        // result is ignored.
        if(m_TargetSetter == null)
            ((PropertySource) target).setProperty(targetPropertyKey, value);
        else
            m_TargetSetter.setProperty((PropertySource) target, targetPropertyKey, value);
    }

    // Called when target property is changed.
    final void onTargetPropertyChanged(TValue value)//属性值发生改变
    {
        // This is the same rule for the reverse direction, using the source setter.
        if(m_SourceSetter == null)
            ((PropertySource)source).setProperty(sourcePropertyKey, value);
        else
            m_SourceSetter.setProperty((PropertySource)source, sourcePropertyKey, value);
    }


    //
    // Constructor.
    //

    /**
     * Initialize instance of {@link PropertyBinding}.
     * <p>Setup one way from source object to target object.</p>
     * @param source Source property owner.
     * @param sourcePropertyKey Key of source property.
     * @param target Target property owner.
     * @param targetPropertyKey Key of target property.
     * @param targetSetter Property setter of target.
     */
    public PropertyBinding(PropertySource source, PropertyKey<TValue> sourcePropertyKey, PropertySource target, PropertyKey<TValue> targetPropertyKey, PropertySetter<TValue> targetSetter)
    {
        // This constructor always makes a ONE_WAY binding, so the source setter is never used and
        // stays null.
        this(source, sourcePropertyKey, target, targetPropertyKey, null, targetSetter, BindingMode.ONE_WAY);
    }

    /**
     * Initialize instance of {@link PropertyBinding}.
     * <p>Setup binding without property setter.</p>
     * @param source Source property owner.
     * @param sourcePropertyKey Key of source property.
     * @param target Target property owner.
     * @param targetPropertyKey Key of target property.
     * @param mode Binding mode. 绑定模式。
     */
    public PropertyBinding(PropertySource source, PropertyKey<TValue> sourcePropertyKey, PropertySource target, PropertyKey<TValue> targetPropertyKey, BindingMode mode)
    {
        this(source, sourcePropertyKey, target, targetPropertyKey, null, null, mode);
    }
    
    /**
     * Initialize instance of {@link PropertyBinding}.
     * @param source Source property owner.
     * @param sourcePropertyKey Key of source property.
     * @param target Target property owner.
     * @param targetPropertyKey Key of target property.
     * @param sourceSetter Property setter of source.
     * @param targetSetter Property setter of target.
     * @param mode Binding mode.
     */
    public PropertyBinding(PropertySource source, PropertyKey<TValue> sourcePropertyKey, PropertySource target, PropertyKey<TValue> targetPropertyKey, PropertySetter<TValue> sourceSetter, PropertySetter<TValue> targetSetter, BindingMode mode)
    {
        // Source, target and mode are checked in Binding before the property keys are checked
        // here.
        super(source, target, mode);
        
        // check parameter 验证参数。
        if(sourcePropertyKey == null)
            throw new IllegalArgumentException("No source property key.");
        if(targetPropertyKey == null)
            throw new IllegalArgumentException("No target property key.");
        
        // setup properties 设置参数。
        this.sourcePropertyKey = sourcePropertyKey;
        this.targetPropertyKey = targetPropertyKey;
        m_SourceSetter = sourceSetter;
        m_TargetSetter = targetSetter;
    }


    //
    // Public members.
    //

    /**
     * Key of source property. 源属性的关键字。
     */
    public final PropertyKey<TValue> sourcePropertyKey;

    /**
     * Key of target property.  目标的属性
     */
    public final PropertyKey<TValue> targetPropertyKey;

}
