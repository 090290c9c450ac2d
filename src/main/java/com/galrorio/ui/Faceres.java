/*
 * Scores one detected face from its position and attributes. getScores fills eye, mouth and nose
 * from landmark geometry, sets the two extra points and folds everything modulo 10000. simler is
 * set from outside and added as its cube over 300.
 */
package com.galrorio.ui;

public class Faceres {
	public Position position;
	public Attribute attribute;
	public String tag;
	public String face_id;
 
	public double eye;// 与中心点距离
	public double mouth;//与中心点距离
	public double nose;//长宽比黄金比
	private int scores = 0;
	public double otherpoint;//年纪微笑得分
	public double otherpoint2;// 性别肤色得分
	public int simler= 0;// 两方相似度
	
	/**
	 * 获得 此人得分
	 */
	public int getScores(){
		// Example: age 23 and smiling 40 give agePoint 200, smilingPoint 100, otherpoint 300/45 ≈
		// 6.67 and otherpoint2 0.5 + (23/24)/2 ≈ 0.98.
		int temp = attribute.getAgeint();
		double agePoint = temp / 23.0 * 200.0;// 年纪得分
		double smilingPoint = Double
				.parseDouble(attribute.getSmiling()) / 4.0 * 10.0;// 微笑得分
		otherpoint = (agePoint + smilingPoint) / 45.0;// 年纪微笑得分
		otherpoint2 =smilingPoint/200.0+getsc(temp, 24.0)/2.0;// 性别肤色得分
		initeyemouthnose();
		scores = ((int) (eye * 2000 + mouth * 2000 + nose * 2000 + otherpoint * 100)
				+simler*simler*simler/300+1000
				 ) % 10000;
		return scores;
	}

	/**
	 * 获取黄金比
	 * 
	 */

	void initeyemouthnose() {
		eye = getlingLong(position.eye_left.x);
		mouth = getlingLong(position.mouth_left.x);
		eye=getsc(eye, 98)*3;
		mouth=getsc(mouth, 2)*5;
		nose=getsc(Double
				.parseDouble(position.height)
				/ Double.parseDouble(position.width), 1.618)*1.5;
	}

	/**
	 * Folds a ratio to at most 1 for positive inputs, so getsc(2, 4) and getsc(4, 2) both return
	 * 0.5.
	 */
	double getsc(double a,double b){
		a = a/b;
		a = a<1?a:1/a;
		return a;
	}
	/**
	 * Gives the horizontal distance of a point from the face center as a percent of face width:
	 * center 50, point 40 and width 20 give 50.
	 */
	double getlingLong(String a) {
		return Math.abs(Double.parseDouble(position.center.x) - Double.parseDouble(a))*100
				/ Double.parseDouble(position.width);
	}

	double getlingLong(String a, String b) {
		return Math.sqrt(Double.parseDouble(a)) + Math.sqrt(Double.parseDouble(b));
	}

	/**
	 * 得到 两方相似度
	 */
	public int getSimler() {
		return simler;
	}
 
	/**
	 * 设置两方相似度
	 * @param simler 两方相似度
	 */
	public void setSimler(int simler) {
		this.simler = simler;
	}
}
