struct
  $] }
