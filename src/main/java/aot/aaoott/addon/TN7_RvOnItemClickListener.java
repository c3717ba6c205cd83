/*
 * Callback that receives the model of a tapped TN7_RvAdapter row.
 */
package aot.aaoott.addon;

public interface TN7_RvOnItemClickListener {
    void tn7_onClick(TN7_Model model);
}
