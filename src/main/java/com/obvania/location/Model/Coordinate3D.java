/*
 * Adds a Z axis to a 2D point; each constructor sets all three axes, and Z is 0.0 unless given.
 */
package com.obvania.location.Model;

public class Coordinate3D extends Coordinate {

    /**
     * Z座標
     */
    public double Z;

    /**
     * 建立3D的座標物件
     */
    public Coordinate3D()
    {
        this.X = 0.0;
        this.Y = 0.0;
        this.Z = 0.0;
    }

    /**
     * 將2D的座標物件轉換為3D的座標物件
     */
    public Coordinate3D(final Coordinate coordinate2D)
    {
        this.X = coordinate2D.X;
        this.Y = coordinate2D.Y;
        this.Z = 0.0;
    }

    /**
     * 建立3D的座標物件
     */
    public Coordinate3D(final double x, final double y, final double z)
    {
        this.X = x;
        this.Y = y;
        this.Z = z;
    }
}
