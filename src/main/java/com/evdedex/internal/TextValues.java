/*
 * Plain holder for three public mutable strings, each null until assigned.
 */
package com.evdedex.internal;

final public class TextValues
{
    public String first;
    public String second;
    public String third;
}
