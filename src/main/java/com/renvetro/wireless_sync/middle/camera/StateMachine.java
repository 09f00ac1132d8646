/*
 * Holds one int state shared between threads; each access is synchronized on the instance.
 */
package com.renvetro.wireless_sync.middle.camera;

public class StateMachine {
    private int state=0;

    public StateMachine(int initialState) {
        state = initialState;
    }

    /**
     * Compare-and-set: changes the state only when it equals expectedState and reports whether it
     * did, e.g. set(2,1) returns true from state 1 and false from state 3.
     */
    synchronized public boolean set(int newState,int expectedState) {
        boolean ret =false;
        if(state==expectedState) {
            ret=true;
            state = newState;
        }
        return ret;
    }

    synchronized public void set(int newState) {
        state=newState;
    }

    synchronized public int get() {
        int ret=state;
        return ret;
    }

    synchronized public boolean isThisState(int expectedState) {
        boolean ret =false;
        if(state==expectedState) {
            ret=true;
        }
        return ret;
    }

    @Override
    public String toString(){
        return getClass().getName()+"[state="+get()+"]";
    }
}
