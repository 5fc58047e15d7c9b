// Stand-in for the ERP host: the UI component metadata; only MetaComponentTypeAdapter names it, and that one
// throws on construction.
package unnamed;

public class MetaComponent {
}
