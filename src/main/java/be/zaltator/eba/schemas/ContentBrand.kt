/*
 * Lists content brands, each with a lowercase ebaName that can differ from the constant name, for
 * example radio_1 carries "radio 1", with an unknown entry closing the list.
 */
package be.zaltator.eba.schemas

enum class ContentBrand(val ebaName: String) {
    vrtNws("vrt nws"),
    vrtMax("vrt max"),
    sporza("sporza"),
    sporzaVoetbal("sporza voetbal"),
    een("een"),
    canvas("canvas"),
    ketnet("ketnet"),
    ketnetJr("ketnet jr"),
    radio_1("radio 1"),
    radio_2("radio 2"),
    studioBrussel("studio brussel"),
    mnm("mnm"),
    klara("klara"),
    radioplus("radioplus"),
    dagelijkseKost("dagelijkse kost"),
    deWarmsteWeek("de warmste week"),
    vrt("vrt"),
    deTijdLoze("de tijdloze"),
    unknown("unknown")
}
