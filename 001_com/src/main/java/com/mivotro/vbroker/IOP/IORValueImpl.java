package com.mivotro.vbroker.IOP;

/**
 * An IOR as a value: its type id and one profile value per tagged profile, which may be
 * replaced in place before toIOR. IIOP profiles are com.mivotro.vbroker.IIOP.ProfileBodyValue,
 * whose components the ORB's EntityRegistry makes; other profiles are kept as they are.
 */
public class IORValueImpl extends IORValue {

    public IORValueImpl(org.omg.CORBA.ORB orb, IOR ior) {
        type_id = ior.type_id;
        EntityRegistry registry = ((com.mivotro.vbroker.orb.ORB) orb).getEntityRegistry();
        profiles = new ProfileValue[ior.profiles.length];
        for (int i = 0; i < profiles.length; i++) {
            final TaggedProfile profile = ior.profiles[i];
            if (profile.tag == org.omg.IOP.TAG_INTERNET_IOP.value) {
                profiles[i] = com.mivotro.vbroker.IIOP.ProfileBodyValue.read(orb, registry, profile.profile_data);
                continue;
            }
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

                public String toString() {
                    return "profile " + profile.tag + " (" + profile.profile_data.length + " bytes)";
                }
            };
        }
    }

    public IOR toIOR() {
        TaggedProfile[] tagged = new TaggedProfile[profiles.length];
        for (int i = 0; i < tagged.length; i++) {
            tagged[i] = profiles[i].toTaggedProfile();
        }
        return new IOR(type_id, tagged);
    }

    public String prettyPrint() {
        StringBuffer buf = new StringBuffer("IOR " + type_id);
        for (int i = 0; i < profiles.length; i++)
            buf.append("\n  ").append(profiles[i]);
        return buf.toString();
    }

    public String toString() {
        return prettyPrint();
    }
}
