package com.quamedex.autologin.func.help.ingame

/** What the in-game assist screen shows. */
open class GameAssistEvent

/** The owner is assisting: the screen asks the user to wait. */
object HelpWaitState : GameAssistEvent()

/** The countdown of the assist ran out. */
object FinishEvent : GameAssistEvent()

/** The assist failed; switchable: the order can move to the cloud (1.4) instead. */
data class HelpErrorState(val message: String, val switchable: Boolean) : GameAssistEvent()

/** The floating progress of the assist: its text and the time it may take. */
data class ShowOrderHelperEvent(val desc: String?, val progress: Long) : GameAssistEvent()
