// Stand-in for the ERP host: the web edit page metadata; only MetaWebPageObjectTypeAdapter names it, and that
// one throws on construction.
package unnamed;

public class MetaWebEditPage {
}
