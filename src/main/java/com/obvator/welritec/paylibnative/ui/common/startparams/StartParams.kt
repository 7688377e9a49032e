/*
 * An empty interface with no members.
 */
package com.obvator.welritec.paylibnative.ui.common.startparams

interface StartParams
