package com.mivotro.vbroker.IOP;

/**
 * An IOR as a value: its type id and one profile value per tagged profile, which may be
 * replaced in place before toIOR.
 */
public class IORValueImpl extends IORValue {
    private final String _typeId;

    public IORValueImpl(org.omg.CORBA.ORB orb, IOR ior) {
        _typeId = ior.type_id;
        profiles = new ProfileValue[ior.profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            final TaggedProfile profile = ior.profiles[i];
            profiles[i] = new ProfileValue() {
                public int tag() {
                    return profile.tag;
                }

                public ProfileValue copy() {
                    return this;
                }

                public TaggedProfile toTaggedProfile() {
                    return profile;
                }
            };
        }
    }

    /** The type id and the tags of the profiles. */
    public String prettyPrint() {
        StringBuilder sb = new StringBuilder(_typeId);
        for (int i = 0; i < profiles.length; i++) {
            sb.append(i == 0 ? " profiles " : ", ").append(profiles[i].tag());
        }
        return sb.toString();
    }

    public IOR toIOR() {
        TaggedProfile[] tagged = new TaggedProfile[profiles.length];
        for (int i = 0; i < tagged.length; i++) {
            tagged[i] = profiles[i].toTaggedProfile();
        }
        return new IOR(_typeId, tagged);
    }
}
