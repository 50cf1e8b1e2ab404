/*
 * Exercises the component framework with a host whose factory returns three test builders: A and C
 * in the Launch category and B in Normal. Each builder records its name in a shared list when it
 * builds. The tests check that createComponents builds only the asked category, in array order,
 * with the host as owner. They also check that a lookup by interface finds a built component, and
 * that a property set on one component reaches a callback another component registered while
 * initializing.
 */
package com.htc.camera.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.htc.camera.base.PropertyKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Components are built by category in registry order, found by interface, and linked by property.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ComponentFactoryTest
{
	/**
	 * Gives the tests a component interface with one Integer property, default 0, used for lookup
	 * by interface and for change callbacks.
	 */
	public interface ISource extends IComponent
	{
		PropertyKey<Integer> PROPERTY_LEVEL = new PropertyKey<>("Level", Integer.class, ISource.class, 0);
	}

	static final class SourceComponent extends Component implements ISource
	{
		SourceComponent(String name)
		{
			super(name, false);
		}
	}

	static final class ListenerComponent extends Component
	{
		/**
		 * Each new level value the callback receives, in arrival order.
		 */
		final List<Integer> levels = new ArrayList<>();

		ListenerComponent()
		{
			super("Listener", false);
		}

		@Override
		protected void initializeOverride()
		{
			super.initializeOverride();
			// Runs at initialization, so the source must already be in the manager by then; the
			// test adds both before enabling auto initialization.
			getComponent(ISource.class).addPropertyChangedCallback(ISource.PROPERTY_LEVEL, (sender, key, e) -> levels.add(e.newValue));
		}
	}

	static final class TestBuilder implements ComponentFactory2<Component>
	{
		final String name;
		final ComponentCategory category;
		final List<String> built;

		TestBuilder(String name, ComponentCategory category, List<String> built)
		{
			this.name = name;
			this.category = category;
			this.built = built;
		}

		public String getComponentName() { return name; }
		public ComponentCategory getComponentCategory() { return category; }
		/**
		 * Answers for any type that SourceComponent can be assigned to, e.g. ISource, Component or
		 * IComponent; null is refused.
		 */
		public boolean isSupportedComponentType(Class<?> type) { return type != null && type.isAssignableFrom(SourceComponent.class); }
		public boolean isSupported(Object... args) { return true; }

		public Component createComponent(Object... args)
		{
			// Records the name before creating, so the order in built is the order in which the
			// factory called the builders.
			built.add(name);
			return new SourceComponent(name);
		}
	}

	static final class TestHost implements ComponentHost
	{
		final List<String> built = new ArrayList<>();
		final ComponentManager manager = new ComponentManager(this);
		/**
		 * Anonymous subclass that replaces the builder registry with a fixed array; the array
		 * order decides the build order.
		 */
		final ComponentFactory factory = new ComponentFactory(this)
		{
			@Override
			protected ComponentFactory2<?>[] getComponentBuilders()
			{
				return new ComponentFactory2<?>[] {
					new TestBuilder("A", ComponentCategory.Launch, built),
					new TestBuilder("B", ComponentCategory.Normal, built),
					new TestBuilder("C", ComponentCategory.Launch, built),
				};
			}
		};

		public ComponentFactory getComponentFactory() { return factory; }
		public ComponentManager getComponentManager() { return manager; }
	}

	@Test
	public void buildsOneCategoryInRegistryOrder()
	{
		TestHost host = new TestHost();
		// Returns 2 for Launch, A and C out of the three builders. Empty argument arrays suffice
		// because isSupported accepts anything.
		assertEquals(2, host.factory.createComponents(ComponentCategory.Launch, new Object[0], new Object[0]));
		assertEquals(Arrays.asList("A", "C"), host.built);
		assertNull(host.manager.getComponent("B"));
		// A component built through the factory gets the host as its owner.
		assertSame(host, host.manager.getComponent("C").getOwner());
	}

	@Test
	public void findsComponentByInterface()
	{
		TestHost host = new TestHost();
		host.factory.createComponents(ComponentCategory.Normal, new Object[0], new Object[0]);
		// B is the only Normal builder, so the lookup by interface must return that very instance.
		assertSame(host.manager.getComponent("B"), host.manager.getComponent(ISource.class));
	}

	@Test
	public void propertyChangeReachesComponentListener()
	{
		TestHost host = new TestHost();
		SourceComponent source = new SourceComponent("Source");
		ListenerComponent listener = new ListenerComponent();
		host.manager.addComponent(source);
		host.manager.addComponent(listener);
		// Enabling auto initialization must run initializeOverride for the assertion below to
		// pass, since that is where the callback is added.
		host.manager.enableAutoInitialization(true);
		// Going from the default 0 to 3 is one change, so the callback records exactly one value.
		source.setReadOnlyProperty(ISource.PROPERTY_LEVEL, 3);
		assertEquals(Arrays.asList(3), listener.levels);
	}
}
