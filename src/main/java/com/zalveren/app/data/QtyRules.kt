package com.zalveren.app.data

// 수량 규칙
// - 증가: minQty 미만이면 minQty로, 아니면 +step (step ≥1)
// - 감소: step 만큼 내리고, minQty 아래로 떨어지면 제거(0)
// - 직접 입력: step 배수로 올림 + 최소 minQty, 0 이하면 제거
object QtyRules {
    fun up(qty: Int, min: Int, step: Int): Int =
        if (qty < min) min else qty + step.coerceAtLeast(1)

    fun down(qty: Int, min: Int, step: Int): Int {
        val next = qty - step.coerceAtLeast(1)
        // Example: min 3, step 2, qty 4 gives 2, which is below min, so the line is removed (0).
        return if (next < min) 0 else next
    }

    fun normalize(qty: Int, min: Int, step: Int): Int {
        if (qty <= 0) return 0
        val s = step.coerceAtLeast(1)
        // Ceiling to a step multiple. Example: qty 7, step 5 gives 10.
        val rounded = ((qty + s - 1) / s) * s
        return maxOf(min, rounded)
    }
}
