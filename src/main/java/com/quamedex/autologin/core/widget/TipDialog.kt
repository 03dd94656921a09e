package com.quamedex.autologin.core.widget

import androidx.fragment.app.DialogFragment

/** Base of the SDK's dialogs that lay out their own content. */
open class TipDialog : DialogFragment()
