/*
 * Holds three values in public final fields that the constructor sets once; only the third is
 * marked as possibly null.
 */
package com.briterio.user.model.provider;

import androidx.annotation.Nullable;

/**
 * Three values kept together, read through the public fields.
 */
public class Triplet<A, B, C>
{
    public final A first;
    public final B second;
    public final C third;

    public Triplet(A first, B second, @Nullable C third)
    {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
