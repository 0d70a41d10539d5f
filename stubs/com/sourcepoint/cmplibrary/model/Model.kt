// Stand-in for the consent SDK (com.sourcepoint.cmplibrary), which no registry here serves: only the
// members this project calls. See stubs/com/sourcepoint/cmplibrary/creation/SpCreation.kt.
package com.sourcepoint.cmplibrary.model

/** Language of the consent messages. */
enum class MessageLanguage { DUTCH }

/** Tab the privacy manager opens on. */
enum class PMTab { DEFAULT }

/** A choice made in a consent view, handed to SpClient.onAction before it is applied. */
interface ConsentAction
