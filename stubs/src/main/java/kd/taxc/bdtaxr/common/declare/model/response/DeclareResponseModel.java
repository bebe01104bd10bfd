// Stand-in for the tax base module's declaration response model (passed through by the project, never read).
package kd.taxc.bdtaxr.common.declare.model.response;

public class DeclareResponseModel {
}
