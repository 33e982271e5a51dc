/*
 * Mutable double-precision 3D vector; getR returns its length, and substitutes 1e-8 for a
 * non-positive squared length, giving 1e-4, so the result is never zero.
 */
package com.ag.leveler;

public class vector3D {
	protected static final float minimumFloat = (float) 1e-8;
	public double x;
	public double y;
	public double z;
	public vector3D(double x, double y, double z){
		this.x= x;
		this.y= y;
		this.z= z;
		return;
	}
	public vector3D(vector3D vec){
		this.x= vec.x;
		this.y= vec.y;
		this.z= vec.z;
		return;
	}
	public double getR() {
		double _r2=x*x+y*y+z*z;
		double _r;
        if (_r2 <= 0.0) _r2 = minimumFloat;
        _r = Math.sqrt(_r2);
        if (_r == 0.0) _r = minimumFloat;
        return _r;
	}
}
