/*
 * Serializable holder for two lists of goods, so the whole object can travel as an Intent extra;
 * both lists start empty, but the setters accept any list, including null.
 */
package com.pelvoto.bbbuy.model.json;

import com.pelvoto.bbbuy.model.Goods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MobileIndex implements Serializable
{

	private List<Goods> HuanDengs=new ArrayList<Goods>();
	private List<Goods> YouHuis=new ArrayList<Goods>();
	public List<Goods> getYouHuis() {
		return YouHuis;
	}
	public void setYouHuis(List<Goods> youHuis) {
		YouHuis = youHuis;
	}
	public List<Goods> getHuanDengs() {
		return HuanDengs;
	}
	public void setHuanDengs(List<Goods> huanDengs) {
		HuanDengs = huanDengs;
	}
	
}
