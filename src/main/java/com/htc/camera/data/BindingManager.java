package com.htc.camera.data;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Manager of data bindings.
 */
public class BindingManager
{
    //
    // Private members.
    //
    
    // Bindings organized by source object.
    private static Hashtable<Object, List<Binding>> m_SourceBindings = new Hashtable<Object, List<Binding>>();
    // Bindings organized by target object.
    private static Hashtable<Object, List<Binding>> m_TargetBindings = new Hashtable<Object, List<Binding>>();
    
    
    //
    // Public methods.
    //
    
    /**
     * Add binding. 添加绑定动作
     */
    public synchronized static void addBinding(Binding binding)
    {
        // check parameter 验证是否为无效值
        if(binding == null)
            throw new IllegalArgumentException("No binding.");
        
        // do nothing if binding is activated 如果状态被激活则不执行任何操作
        if(binding.isActive())
            return;
        
        // get binding lists of source and target 获取绑定列表
        List<Binding> bindings = m_SourceBindings.get(binding.source);
        // Each binding is indexed both under its source and under its target. This lets
        // clearBindings() find it from either object and remove it from the opposite index.
        List<Binding> bindings2 = m_TargetBindings.get(binding.target);
        // Lists are created on demand. clearBindings() drops a list once it becomes empty, so the
        // maps never hold empty lists.
        if(bindings == null)
        {
            bindings = new ArrayList<Binding>();
            m_SourceBindings.put(binding.source, bindings);
        }
        if(bindings2 == null)
        {
            bindings2 = new ArrayList<Binding>();
            m_TargetBindings.put(binding.target, bindings2);
        }
        
        // add to bindings 添加绑定
        bindings.add(binding);
        // A binding already active returns early above. An inactive binding added twice is still
        // listed twice, and it activates only once.
        bindings2.add(binding);
        
        // activate binding 激活绑定
        binding.activate();
    }
    
    /**
     * Clear all bindings related to specific source/target object.
     */
    public synchronized static void clearBindings(Object object)
    {
        // check parameter
        if(object == null)
            return;
        
        // get bindings
        List<Binding> bindings = m_SourceBindings.get(object);
        List<Binding> bindings2 = m_TargetBindings.get(object);
        
        // deactivate bindings as source
        if(bindings != null)
        {
            // The loop walks backwards by index. Deactivating a binding touches only the opposite
            // map, so this list keeps its size while iterating.
            for(int i = bindings.size() - 1 ; i >= 0 ; --i)
            {
                // deactivate binding
                Binding binding = bindings.get(i);
                binding.deactivate();
                
                // remove binding from target list
                List<Binding> bindings3 = m_TargetBindings.get(binding.target);
                // The key is removed only when this remove emptied the list. That keeps the
                // invariant that no empty list stays in the map.
                if(bindings3.remove(binding) && bindings3.isEmpty())
                    m_TargetBindings.remove(binding.target);
            }
            m_SourceBindings.remove(object);
        }
        
        // deactivate bindings as target
        if(bindings2 != null)
        {
            // Bindings that used the object as source were already dropped from this list above.
            // An object bound to itself is therefore deactivated only once.
            for(int i = bindings2.size() - 1 ; i >= 0 ; --i)
            {
                // deactivate binding
                Binding binding = bindings2.get(i);
                binding.deactivate();
                
                // remove binding from source list
                List<Binding> bindings3 = m_SourceBindings.get(binding.source);
                // This is symmetric with the source pass. It prunes the source entry when its last
                // binding goes.
                if(bindings3.remove(binding) && bindings3.isEmpty())
                    m_SourceBindings.remove(binding.source);
            }
            m_TargetBindings.remove(object);
        }
    }
    
    
}
