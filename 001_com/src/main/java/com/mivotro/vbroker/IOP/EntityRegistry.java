package com.mivotro.vbroker.IOP;

import java.util.Hashtable;

/** The ORB's registry of the factories that turn tagged components of a tag into values. */
public class EntityRegistry {
    private final Hashtable _componentFactories = new Hashtable();

    public void registerComponentFactory(int tag, ComponentValueFactory factory) {
        _componentFactories.put(new Integer(tag), factory);
    }

    /** The value the factory registered for the component's tag makes, else one keeping its bytes. */
    public ComponentValue createComponent(TaggedComponent component) {
        ComponentValueFactory factory = (ComponentValueFactory) _componentFactories.get(new Integer(component.tag));
        return factory != null ? factory.create(component) : new Generic(component);
    }

    /** A component of a tag no factory is registered for. */
    static class Generic implements ComponentValue {
        private final TaggedComponent _component;

        Generic(TaggedComponent component) {
            _component = component;
        }

        public int tag() {
            return _component.tag;
        }

        public boolean matchesTemplate(ComponentValue template) {
            return template.tag() == tag();
        }

        public TaggedComponent toTaggedComponent() {
            return _component;
        }

        public String prettyPrint() {
            return "component " + _component.tag + " (" + _component.component_data.length + " bytes)";
        }

        public ComponentValue copy() {
            return this;
        }

        public String[] _truncatable_ids() {
            return new String[] { "IDL:mivotro.com/IOP/ComponentValue:1.0" };
        }
    }
}
