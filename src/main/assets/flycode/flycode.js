// Base of the FlyCode scripts (tag "0-flycode"). The injected objects (PageImp, CtrlImp, DBImp,
// ModelImp, SystemImp, XPEFC...) are the scripts' API; nothing has to be defined before them.
