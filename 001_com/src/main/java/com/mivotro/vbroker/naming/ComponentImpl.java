package com.mivotro.vbroker.naming;

import com.mivotro.vbroker.CORBA.ORB;
import com.mivotro.vbroker.IOP.ComponentValue;
import com.mivotro.vbroker.IOP.EntityRegistry;
import com.mivotro.vbroker.IOP.TaggedComponent;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;

/**
 * Implementation of the Cluster IOR Component.
 */

final class ComponentImpl implements ComponentValue, Cloneable {

    private ORB _orb;
    private TaggedComponent _component = null;
    private String clusterIOR = null;

    /**
     * A component built this way has no ORB and no tagged component. prettyPrint then prints the
     * raw string, and toTaggedComponent encodes it on demand.
     */
    ComponentImpl(String clusterIOR) {
        this.clusterIOR = clusterIOR;
    }

    public ComponentImpl(ORB orb, EntityRegistry r, TaggedComponent component) {
        _orb = orb;
        // Only components carrying this class's tag are accepted; null is rejected too.
        if ((component == null) || (component.tag != tag())) {
            throw new BAD_PARAM("Invalid tagged component: " + component);
        } else {
            _component = component;
        }
    }

    public int tag() {
        return 1447645953;
    }

    /**
     * Check to see if this object matches a template.
     *
     * @param template
     *            the template to be matched
     *
     * @return true if this object matches the template
     */

    public boolean matchesTemplate(ComponentValue template) {
        // any template matches
        return true;
    }

    /**
     * Convert to org.omg.IOP.TaggedComponent.
     *
     * @return the tagged component representation
     */
    public TaggedComponent toTaggedComponent() {

        TaggedComponent taggedComp = _component;
        if (taggedComp == null) {
            taggedComp = new TaggedComponent(tag(), clusterIOR.getBytes());
        }
        return taggedComp;
    }

    /**
     * Return the IOR component value that is wrapped by
     * the this component value implementation.
     */
    String ior() {

        if (_component != null) {

            // The first call decodes the bytes with the default charset and drops the component.
            // Later calls, and toTaggedComponent, then use the string.
            clusterIOR = new String(_component.component_data);
            _component = null;
        }
        return clusterIOR;
    }

    /**
     * Generate a human-readable string describing this value.
     *
     * @return the string description
     */
    public String prettyPrint() {

        String clusterIOR = this.clusterIOR != null ? this.clusterIOR : null;
        if (clusterIOR == null && _component != null) {
            clusterIOR = new String(_component.component_data);
        }

        StringBuffer buf = new StringBuffer("Cluster component: {{{\n ");
        // print the IOR up to the first '/'
        if (_orb != null) {
            // Only the text before the first '/' is parsed as an IOR, so the string must contain a
            // '/'.
            buf.append(((com.mivotro.vbroker.orb.ORB) _orb).string_to_ior(clusterIOR.substring(0, clusterIOR.indexOf('/')))
                    .prettyPrint());

            buf.append(" }}}");
            return buf.toString();
        } else {

            return new String("[ " + clusterIOR + " ]");
        }
    }

    /**
     * Copy this value.
     *
     * @return the copy
     */
    public ComponentValue copy() {

        try {
            ComponentImpl compValueClone;
            // The clone is shallow, so a copy shares the same tagged component object.
            compValueClone = (ComponentImpl) this.clone();
            compValueClone.clusterIOR = this.clusterIOR;

            return compValueClone;

        } catch (CloneNotSupportedException cnse) {

            // this should not happen, since this class is Cloneable
            throw new INTERNAL();
        }
    }

    private static String[] _truncatable_ids = { "IDL:mivotro.com/naming/ComponentValue:1.0" };

    public String[] _truncatable_ids() {
        return _truncatable_ids;
    }

}
