/*
 * One page of backend favourites plus the total count of them.
 */
package com.pelvoto.bbbuy.model.json;

import com.pelvoto.bbbuy.model.MyFav;

public class MyFavList extends PageList<MyFav> {
}
