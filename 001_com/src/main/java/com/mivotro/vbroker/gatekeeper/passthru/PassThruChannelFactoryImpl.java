package com.mivotro.vbroker.gatekeeper.passthru;

import com.mivotro.vbroker.IIOP.ListenPoint;

import java.io.IOException;

import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.NO_RESOURCES;

/**
 * The factory servant: each create starts a channel listening at the given local port and
 * returns where it listens.
 */
public class PassThruChannelFactoryImpl extends PassThruChannelFactoryPOA {

    public ListenPoint create(ListenPoint destination, int id) {
        PassThruChannel channel;
        try {
            channel = new PassThruChannel(destination, id);
        }
        catch (IOException e) {
            throw new NO_RESOURCES("cannot listen at port " + id + ": " + e, 0, CompletionStatus.COMPLETED_NO);
        }
        channel.start();
        channel.waitTillReady();
        return channel.getSource();
    }
}
