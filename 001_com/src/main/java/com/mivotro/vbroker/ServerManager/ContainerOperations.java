package com.mivotro.vbroker.ServerManager;

/**
 * IDL: interface Container; a part of a server that the server manager manages. Its operations
 * are not among the files: none is called here.
 */
public interface ContainerOperations {
}
