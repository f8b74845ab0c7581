/*
 * Repeats "hello <name>" greeting.times times, separated by ", ", so times of zero or less returns
 * "".
 */
package com.mivotro.vbroker.rmi.CORBA.hello;

/** The server object. */
public class HelloImpl implements Hello {
    public String greet(Greeting greeting) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < greeting.times; i++) {
            s.append("hello ").append(greeting.name).append(i + 1 < greeting.times ? ", " : "");
        }
        return s.toString();
    }
}
