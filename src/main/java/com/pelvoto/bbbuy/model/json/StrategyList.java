/*
 * One page of strategy articles plus the total count of them.
 */
package com.pelvoto.bbbuy.model.json;

import com.pelvoto.bbbuy.model.Strategy;

public class StrategyList extends PageList<Strategy> {
}
