// Stand-in for the location agent, the outside directory server through which the broker's
// bind(repository id, name) finds objects (not available here). This replacement works on this
// machine only: a server publishes a reference under its repository id and name as a small file
// in one directory (system property vbroker.agent.dir, default <java.io.tmpdir>/vbroker-agent), and
// bind returns the newest published reference that still answers; none gives OBJECT_NOT_EXIST.
package com.mivotro.vbroker.agent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Comparator;

import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;

public final class LocationAgent {
    private LocationAgent() {
    }

    private static File dir() {
        File dir = new File(System.getProperty("vbroker.agent.dir",
                new File(System.getProperty("java.io.tmpdir"), "vbroker-agent").getPath()));
        dir.mkdirs();
        return dir;
    }

    private static String fileName(String repId, String name) {
        return Integer.toHexString(repId.hashCode()) + "-" + Integer.toHexString(name.hashCode()) + ".ref";
    }

    /** Publishes obj under repId and name; a later publication under the same pair replaces it. */
    public static void publish(org.omg.CORBA.ORB orb, String repId, String name, org.omg.CORBA.Object obj) {
        String entry = repId + "\n" + name + "\n" + orb.object_to_string(obj) + "\n";
        try {
            File tmp = File.createTempFile("publish", ".tmp", dir());
            Files.write(tmp.toPath(), entry.getBytes(StandardCharsets.UTF_8));
            Files.move(tmp.toPath(), new File(dir(), fileName(repId, name)).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new org.omg.CORBA.INTERNAL("cannot publish " + repId + " " + name + ": " + e);
        }
    }

    /** The newest live object published under repId and name (any name when name is null). */
    public static org.omg.CORBA.Object bind(org.omg.CORBA.ORB orb, String repId, String name) {
        return bind(orb, repId, name, null);
    }

    /** The same, any repository id when repId is null, and only an object whose object id is key when key is set. */
    public static org.omg.CORBA.Object bind(org.omg.CORBA.ORB orb, String repId, String name, byte[] key) {
        File[] files = dir().listFiles((d, n) -> n.endsWith(".ref"));
        if (files == null)
            files = new File[0];
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        for (File f : files) {
            String[] entry;
            try {
                entry = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).split("\n");
            } catch (IOException e) {
                continue;
            }
            if (entry.length < 3 || (repId != null && !entry[0].equals(repId)) || (name != null && !entry[1].equals(name)))
                continue;
            try {
                org.omg.CORBA.Object obj = orb.string_to_object(entry[2]);
                if (key != null && !Arrays.equals(key, ((com.sun.corba.ee.spi.protocol.ClientDelegate)
                        ((org.omg.CORBA.portable.ObjectImpl) obj)._get_delegate()).getContactInfoList()
                        .getTargetIOR().getProfile().getObjectId().getId()))
                    continue;
                if (!obj._non_existent())
                    return obj;
            } catch (SystemException gone) {
                // a server that has stopped
            }
        }
        throw new OBJECT_NOT_EXIST("No object " + (repId == null ? "" : repId) + (name == null ? "" : " named " + name) + " is published");
    }
}
