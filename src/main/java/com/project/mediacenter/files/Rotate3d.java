/*
 * A 3D flip about the Y axis that keeps the depth at 0 and never moves along Z.
 */
package com.project.mediacenter.files;

/**
 * 绕Y轴的3D翻转动画, 用于封面切换 (不沿Z轴移动)
 */
public class Rotate3d extends Rotate3dAnimation {

	public Rotate3d(float fromDegrees, float toDegrees, float centerX, float centerY) {
		super(fromDegrees, toDegrees, centerX, centerY, 0, false);
	}
}
