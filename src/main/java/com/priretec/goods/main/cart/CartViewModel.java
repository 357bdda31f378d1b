/*
 * Empty lifecycle ViewModel that declares no state or methods of its own.
 */
package com.priretec.goods.main.cart;

import android.arch.lifecycle.ViewModel;

public class CartViewModel extends ViewModel {
}
