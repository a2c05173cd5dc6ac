// Stand-in for the low-code platform's bill page status (kd.bos).
package kd.bos.bill;

public enum OperationStatus {
    VIEW
}
