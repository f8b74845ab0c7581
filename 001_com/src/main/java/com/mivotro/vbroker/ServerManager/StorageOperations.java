/*
 * Storage's operations; only read_property declares NameInvalid, and the stub turns a NameInvalid
 * reply to any other operation into UNKNOWN, while StorageException can come from all six.
 */
package com.mivotro.vbroker.ServerManager;

import com.mivotro.vbroker.ServerManager.ContainerPackage.NameInvalid;
import com.mivotro.vbroker.ServerManager.ContainerPackage.Property;

/** IDL: interface Storage; where a server manager container keeps its properties. */
public interface StorageOperations {
    void open() throws StorageException;

    void close() throws StorageException;

    Property[] read_properties() throws StorageException;

    Property read_property(String name) throws StorageException, NameInvalid;

    void write_properties(Property[] list) throws StorageException;

    void write_property(Property prop) throws StorageException;
}
