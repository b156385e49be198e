/*
 * Holds one sampled touch position in whole pixels.
 */
package com.privavio.shift.ui.view;

public class MyPoint {
    public int m_x;
    public int m_y;

}
