// Stand-in for the consent SDK (com.sourcepoint.cmplibrary), which no registry here serves: only the
// members this project calls. See stubs/com/sourcepoint/cmplibrary/creation/SpCreation.kt.
package com.sourcepoint.cmplibrary.core.nativemessage

/** Content of a native message (this stand-in shows no native messages). */
class MessageStructure
