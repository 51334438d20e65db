package com.dddfg.vvgty

/** A page of rings as the API sends it. */
class PPOVL(val code: Int, val data: MutableList<Data>?) {
    class Data(val id: String, val title: String?, val singer: String?, val audiourl: String?) {
        /** Marks the row whose preview is playing. */
        var playing = false
    }
}
