package com.mivotro.vbroker.CORBA;

/**
 * An object reference made by this ORB's own stubs.
 */
public interface Object extends org.omg.CORBA.Object {
    /** The reference's IOR as a value, whose profiles can be changed in place. */
    com.mivotro.vbroker.IOP.IORValue _ior_value();

    /** The type id of the reference's IOR, taken without a call to the object. */
    default String _repository_id() {
        return ((com.mivotro.vbroker.CORBA.portable.Delegate) ((org.omg.CORBA.portable.ObjectImpl) this)._get_delegate()).repository_id(this);
    }

    /** This reference's IOR, read back from the reference as its ORB marshals it. */
    default com.mivotro.vbroker.IOP.IOR _ior() {
        org.omg.CORBA.portable.OutputStream out = ((org.omg.CORBA.portable.ObjectImpl) this)._orb().create_output_stream();
        out.write_Object(this);
        org.omg.IOP.IOR ior = org.omg.IOP.IORHelper.read(out.create_input_stream());
        com.mivotro.vbroker.IOP.TaggedProfile[] profiles = new com.mivotro.vbroker.IOP.TaggedProfile[ior.profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            profiles[i] = new com.mivotro.vbroker.IOP.TaggedProfile(ior.profiles[i].tag, ior.profiles[i].profile_data);
        }
        return new com.mivotro.vbroker.IOP.IOR(ior.type_id, profiles);
    }
}
