package com.norrovel.bnngh

class CallModels {
    /** What the call screen shows: an incoming, outgoing, connected or about-to-be-dialled call. */
    enum class CallState { CALL_IN, CALL_OUT, CALL_ACTIVE, CALL_MAKE }
}
