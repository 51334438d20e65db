package com.dddfg.vvgty

/** A change of the phone call, posted on EventBus: "pickUp" or "hangUp". */
class CallEvent(val message: String)
