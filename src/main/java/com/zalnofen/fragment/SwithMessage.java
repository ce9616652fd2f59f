/*
 * Holds eight boolean flags plus a position and a code, each with a plain getter/setter pair and
 * no checks, so a caller can set any combination. A new instance starts with every flag false and
 * both ints at 0.
 */
package com.zalnofen.fragment;

public class SwithMessage {
    private boolean OneDelete;
    private boolean  one;
    private boolean four;
    private boolean two;
    private boolean threeDelete;
    private boolean zeroDelete;
    private boolean zero;
    private boolean three;
    /**
     * No range is enforced on position or code, so negative values are accepted. Nothing here ties
     * either value to the flags, so callers must keep them consistent.
     */
    private int position;
    private int code;

    public boolean isOne() {
        return one;
    }

    public void setOne(boolean one) {
        this.one = one;
    }

    public boolean isFour() {
        return four;
    }

    public void setFour(boolean four) {
        this.four = four;
    }

    public boolean isTwo() {
        return two;
    }

    public void setTwo(boolean two) {
        this.two = two;
    }

    public boolean isThreeDelete() {
        return threeDelete;
    }

    public void setThreeDelete(boolean threeDelete) {
        this.threeDelete = threeDelete;
    }

    public boolean isZeroDelete() {
        return zeroDelete;
    }

    public void setZeroDelete(boolean zeroDelete) {
        this.zeroDelete = zeroDelete;
    }

    public boolean isZero() {
        return zero;
    }

    public void setZero(boolean zero) {
        this.zero = zero;
    }

    public boolean isThree() {
        return three;
    }

    public void setThree(boolean three) {
        this.three = three;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
