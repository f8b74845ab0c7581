package com.mivotro.vbroker.rmi.CORBA.hello;

/** The serializable argument, passed by value. */
public class Greeting implements java.io.Serializable {
    public String name;
    public int times;

    public Greeting(String name, int times) {
        this.name = name;
        this.times = times;
    }
}
