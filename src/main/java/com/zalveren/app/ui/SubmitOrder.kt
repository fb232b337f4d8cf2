/*
 * Sends the cart and trimmed contact fields to the order API, writing any ApiError message into
 * the shared error state.
 */
package com.zalveren.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.zalveren.app.data.Api
import com.zalveren.app.data.ApiError
import com.zalveren.app.data.Cart
import com.zalveren.app.data.CartItem

// Place the order via API, then reset the cart and navigate to the success screen.
suspend fun submitOrder(
    nav: Nav, items: State<List<CartItem>>, area: MutableState<String>, name: MutableState<String>, phone: MutableState<String>, address: MutableState<String>, note: MutableState<String>, error: MutableState<String?>, busy: MutableState<Boolean>,
) {
    // The stack is cleared and seeded with the Orders tab before Success is shown; other
    // exceptions propagate, but busy is reset on every exit.
    try { val orderNo = Api.placeOrder(items.value, area.value, name.value.trim(), phone.value.trim(), address.value.trim(), note.value.trim()); Cart.clear(); nav.stack.clear(); nav.stack.add(Screen.Main(Tab.Orders)); nav.go(Screen.Success(orderNo)) } catch (e: ApiError) { error.value = e.message } finally { busy.value = false }
}
